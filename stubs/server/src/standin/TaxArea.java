// Stand-in server (see StandIn): the app's tax-slab backend (TaxSlabApi), which sends each financial year's
// income-tax rules for both regimes from stubs/server/data/taxslabs.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TaxArea implements StandIn.Area {

    @Override
    public void register(StandIn server) {
        server.method("getTaxSlab", this::taxSlab);
    }

    /** Every year's slabs, oldest first, read afresh so that an edited file is served at once. */
    void taxSlab(Call call) throws Exception {
        File file = new File(StandIn.dataFile().getParentFile(), "taxslabs.json");
        JsonArray years = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        call.json(years);
    }
}
