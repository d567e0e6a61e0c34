/*
 * Supplies the popup shown when a point of an MPAndroidChart chart is highlighted, filling one
 * text view from the highlighted entry. Pie entries show their share as a percentage, with a label
 * chosen from the entry's code. Bar entries show the matching year's principal, interest, total
 * and remaining balance from the yearlyEmis list. getOffset places the popup centered above the
 * touched point.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EMIModel;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class EmiChartMarkerView extends MarkerView {

    private AppCompatTextView contentView;
    private List<EMIModel.YearlyEMI> yearlyEmis;
    private Context context;


    public EmiChartMarkerView(Context context) {
        super(context, R.layout.chart_custom_marker);

        this.context = context;
        contentView = findViewById(R.id.tvContent);
    }

    public EmiChartMarkerView(Context context, List<EMIModel.YearlyEMI> yearlyEmis) {
        super(context, R.layout.chart_custom_marker);

       this.context = context;
        this.yearlyEmis = yearlyEmis;
        contentView = findViewById(R.id.tvContent);
    }


    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Entries of any other type leave the previous text in place.
        if (e instanceof PieEntry) {



            PieEntry pieEntry = (PieEntry) e;

            String lbl = "";

            // Labels other than "A", "B" and "C" get no prefix, so only the number is shown.
            switch (pieEntry.getLabel()) {
                case "A":

                    lbl = context.getString(R.string.principal)+ " : ";

                    break;

                case "B":

                    lbl = context.getString(R.string.interest)+ " : ";

                    break;

                case "C":

                    lbl = context.getString(R.string.processing_fee)+ " : ";

                    break;

            }

            // The Y value gets two decimals and a percent sign, e.g. a principal slice of 62.5
            // reads as the principal label, a colon and "62.50%".
            String value = lbl.concat(" ").concat(String.format(Locale.getDefault(), "%.2f",
                    e.getY()) ).concat("%");

            contentView.setText(value);

        } else if (e instanceof BarEntry) {

            // The bar's x value is the index into yearlyEmis, so bar charts need the two-argument
            // constructor and x values from 0 to size - 1.
            EMIModel.YearlyEMI item = yearlyEmis.get((int) e.getX());
            DecimalFormat decimalFormat = new DecimalFormat("#,##,##,##,##0.00");

            // The total is the year's principal plus interest, added as doubles before formatting.
            contentView.setText(context.getString(R.string.year).concat(" : ").concat(String.valueOf(item.getYear())).concat("\n").
                    concat(context.getString(R.string.principal)).concat(" : ").concat(decimalFormat.format(item.getPrincipalThisYear())).concat("\n").
                    concat(context.getString(R.string.interest)).concat(" : ").concat(decimalFormat.format(item.getInterestThisYear())).concat("\n").
                    concat(context.getString(R.string.total)).concat(" : ").concat(decimalFormat.format(item.getPrincipalThisYear().doubleValue() + item.getInterestThisYear().doubleValue())).concat("\n").
                    concat(context.getString(R.string.balance)).concat(" : ").concat(decimalFormat.format(item.getBalancePrincipal())));

        }



        // The base call measures and lays out the marker, so it comes after the text is set,
        // sizing the view to the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {

        // Example: a 200 by 80 px marker gets offset (-100, -80), centering it horizontally with
        // its bottom edge on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
