// Stand-in for the app's Flutter module (the Dart code the cached engine runs; not in this project): the Dart end of "pfDataMethodChannel".
package flutter_module;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the saved income-tax calculations. Each record is the JSON object the host sends
 * (IncomeTaxModel as Gson writes it) with its "id" key; all records are one JSON array in the
 * app's shared preferences file "pf_module_income_tax", so every engine and every start see the
 * same records. Each request is answered by calling "&lt;method&gt;Result" back on the channel
 * with a "result" argument (insert and update: the stored record, get-all: the array, delete: the
 * id) or, when the record is malformed or its id unknown, an "error" argument. The module's pages
 * and its other calls (page parameters, SmartLook) are not part of this stand-in.
 */
public final class PfModule {

    private final SharedPreferences store;
    private final MethodChannel channel;

    private PfModule(Context context, BinaryMessenger messenger) {
        store = context.getSharedPreferences("pf_module_income_tax", Context.MODE_PRIVATE);
        channel = new MethodChannel(messenger, "pfDataMethodChannel");
        channel.setMethodCallHandler(this::onMethodCall);
    }

    /** The module's main(): the engine runs it with its Dart-side end of the channels. */
    public static void main(Context context, BinaryMessenger messenger) {
        new PfModule(context, messenger);
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> answer = new HashMap<>();
        try {
            JSONArray records = new JSONArray(store.getString("records", "[]"));
            Object value;
            switch (call.method) {
                case "pfIncomeTaxInsert": {
                    JSONObject record = new JSONObject((String) call.arguments);
                    record.put("id", UUID.randomUUID().toString());
                    records.put(record);
                    value = record.toString();
                    break;
                }
                case "pfIncomeTaxUpdate": {
                    JSONObject record = new JSONObject((String) call.arguments);
                    records.put(indexOf(records, record.optString("id")), record);
                    value = record.toString();
                    break;
                }
                case "pfIncomeTaxDelete":
                    records.remove(indexOf(records, (String) call.arguments));
                    value = call.arguments;
                    break;
                case "pfIncomeTaxGetAll":
                    value = records.toString();
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            store.edit().putString("records", records.toString()).apply();
            answer.put("result", value);
        } catch (JSONException | RuntimeException e) {
            answer.put("error", String.valueOf(e.getMessage()));
        }
        result.success(null);
        channel.invokeMethod(call.method + "Result", answer);
    }

    private static int indexOf(JSONArray records, String id) throws JSONException {
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).optString("id").equals(id)) {
                return i;
            }
        }
        throw new JSONException("No record with id " + id);
    }
}
