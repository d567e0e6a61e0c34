/*
 * Builds a Firebase ComponentRuntime under Robolectric, with the application Context, two
 * library-version components and the summary component. It then checks the text that the summary's
 * Describable produces, before and after a library is registered through ComponentSource.
 */
package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

/** The summary a Firebase component container builds from the library versions contributed to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentSummaryTest {

    @Test
    public void describesEveryContributedLibrary() {
        // Runnable::run makes the runtime do its work on the test thread, so the components are
        // ready when get is called.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(RuntimeEnvironment.getApplication(), Context.class))
                .addComponent(ComponentFactory.componentFor("kotlin", VersionInfo.getVersion()))
                .addComponent(ComponentFactory.componentWithContext("app", Context::getPackageName))
                .addComponent(ComponentSummary.component())
                .build();
        Describable summary = runtime.get(Describable.class);
        // The entries are split on spaces and compared as sets, so their order does not matter. An
        // entry containing a space would be split in two.
        String[] entries = summary.describe().split(" ");
        // Exactly two entries are expected, each as name/version. The Context component
        // contributes none.
        assertEquals(new HashSet<>(Arrays.asList("kotlin/" + kotlin.KotlinVersion.CURRENT,
                "app/" + RuntimeEnvironment.getApplication().getPackageName())), new HashSet<>(Arrays.asList(entries)));
        // libraries registered outside the container come last, from the next call on
        ComponentSource.register("outside", "1.0");
        // describe is called twice here, once for the failure message and once for the check, and
        // the registration is already in place for both.
        assertTrue(summary.describe(), summary.describe().endsWith(" outside/1.0"));
    }
}
