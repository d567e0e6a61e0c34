/*
 * Summarises an EMIModel as a pie chart of the principal, interest and, when present, processing
 * fee percentages, with the matching amounts and percentages listed beside it. newInstance stores
 * the model in the arguments and onCreate reads it back. onCreateView binds the views and fills
 * the chart and labels. On a null model or any exception it shows an error dialog and returns no
 * view. The fee appears in the chart and the labels only when it is above zero.
 */
package incometax;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import constants.Constants;
import app.ui.EmiChartMarkerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EMIModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PaymentSummaryFragment extends Fragment {

    private Activity activity;

    private View rootView;

    private PieChart pieChart;
    private TextView principalPercentText;
    private TextView principalAmountText;
    private TextView interestPercentText;
    private TextView totalPercentText;
    private TextView monthlyEmiText;
    private TextView interestAmountText;
    private TextView totalAmountText;
    private TextView processingFeePercentText;
    private TextView processingFeeAmountText;
    private LinearLayout processingFeeLayout;

    private DecimalFormat formatter;

    public EMIModel emiModel;

    /**
     * The model goes into the arguments Bundle, which the system keeps, so a fragment it recreates
     * reads the model back in onCreate.
     */
    public static PaymentSummaryFragment newInstance(EMIModel emiModel) {

        PaymentSummaryFragment fragment = new PaymentSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("emiModel", emiModel);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Only looks up views; nothing is filled until onCreateView.
     */
    private void bindViews(View view) {

        this.pieChart = view.findViewById(R.id.pieChartEMICalcPaymentSummary);
        this.principalPercentText = view.findViewById(R.id.tvEMICalcPaymentSummaryPrincipalPercentage);
        this.principalAmountText = view.findViewById(R.id.tvEMICalcPaymentSummaryPrincipalAmount);
        this.interestPercentText = view.findViewById(R.id.tvEMICalcPaymentSummaryInterestPercentage);
        this.totalPercentText = view.findViewById(R.id.tvEMICalcPaymentSummaryTotalPercentage);
        this.monthlyEmiText = view.findViewById(R.id.tvEMICalcPaymentSummaryMonthlyEMI);
        this.interestAmountText = view.findViewById(R.id.tvEMICalcPaymentSummaryInterestAmount);
        this.totalAmountText = view.findViewById(R.id.tvEMICalcPaymentSummaryTotalAmount);
        this.processingFeePercentText = view.findViewById(R.id.tvEMICalcPaymentSummaryProcessingFeePercentage);
        this.processingFeeAmountText = view.findViewById(R.id.tvEMICalcPaymentSummaryProcessingFeeAmount);
        this.processingFeeLayout = view.findViewById(R.id.llEMICalcPaymentSummaryProcessingFeeLayout);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws for an instance created without newInstance, since getArguments is then null.
        this.emiModel = (EMIModel) getArguments().getSerializable("emiModel");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_emicalc_payment_summary, container, false);
        bindViews(rootView);

        try {
            // A null model is turned into an exception so it reaches the same error dialog as any
            // other failure.
            if(this.emiModel == null)
                throw new Exception();

            // Two fraction digits, grouped in threes because DecimalFormat uses only the last
            // grouping interval, e.g. 1234567.5 becomes 1,234,567.50.
            this.formatter = new DecimalFormat("#,##,##,##,##0.00");

            List<PieEntry> entries = new ArrayList<>();

            entries.add(new PieEntry(this.emiModel.getPrincipalPercentage().floatValue(), "A"));
            entries.add(new PieEntry(this.emiModel.getInterestPercentage().floatValue(), "B"));

            // The third slice is added only for a fee above zero, so the chart has either two or
            // three entries.
            if(this.emiModel.getProcessingFee() != null && this.emiModel.getProcessingFee() > 0) {
                entries.add(new PieEntry(this.emiModel.getProcessingFeePercentage().floatValue(), "C"));
            }

            PieDataSet dataSet = new PieDataSet(entries, "");

            // Colors are applied in entry order, so the fee color goes unused when there are only
            // two slices.
            dataSet.setColors(Constants.COLOR_PRINCIPAL, Constants.COLOR_INTEREST, Constants.COLOR_PROCESSING_FEE);

            PieData data = new PieData(dataSet);
            this.pieChart.getDescription().setEnabled(false);
            this.pieChart.setCenterText(getString(R.string.loan_breakup));
            this.pieChart.setHighlightPerTapEnabled(true);
            // Slices are sized from the raw percentage values the model supplies, without
            // rescaling by the chart.
            this.pieChart.setUsePercentValues(false);
            this.pieChart.getLegend().setEnabled(false);

            this.pieChart.setData(data);

            // Each data set's draw-values flag is flipped rather than set, so the outcome depends
            // on the state it has after setData.
            for (IDataSet<?> set : this.pieChart.getData().getDataSets())
                set.setDrawValues(!set.isDrawValuesEnabled());

            // The marker is given the chart so it can place itself over a tapped slice, which
            // setHighlightPerTapEnabled allows.
            MarkerView mv = new EmiChartMarkerView(activity);
            mv.setChartView(this.pieChart);
            this.pieChart.setMarker(mv);
            // Animates the slices in over 2000 ms.
            this.pieChart.animateY(2000);

            this.pieChart.invalidate();

            // Only the EMI and the fee are null-checked. A null in the amounts below makes format throw, which
            // lands in the catch and shows the error dialog.
            if(this.emiModel.getEmi() != null) {
                monthlyEmiText.setText("₹".concat(formatter.format(this.emiModel.getEmi())));
            }

            principalAmountText.setText("₹".concat(formatter.format(this.emiModel.getP())));
            interestAmountText.setText("₹".concat(formatter.format(this.emiModel.getInterestAmount())));
            totalAmountText.setText("₹".concat(formatter.format(this.emiModel.getTotalAmount())));

            principalPercentText.setText(formatter.format(this.emiModel.getPrincipalPercentage()).concat("%"));
            interestPercentText.setText(formatter.format(this.emiModel.getInterestPercentage()).concat("%"));

            if(this.emiModel.getProcessingFee() != null && this.emiModel.getProcessingFee() > 0) {

                processingFeeAmountText.setText("₹".concat(formatter.format(this.emiModel.getProcessingFee())));
                processingFeePercentText.setText(formatter.format(this.emiModel.getProcessingFeePercentage()).concat("%"));

            }
            else {
                // With no fee the whole fee row is hidden instead of showing zero.
                processingFeeLayout.setVisibility(View.GONE);
            }

            return this.rootView;
        }
        catch (Exception e) {

            // Built on the activity from onAttach; null is then returned, so the fragment has no
            // view.
            new AlertDialog.Builder(activity)
                    .setTitle("Error")
                    .setMessage(getResources().getString(R.string.something_gone_wrong_please_try_again))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

            return null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; the stored reference is the context for the marker
        // view and the error dialog.
        this.activity = (FragmentActivity) context;
    }
}
