package cn.drarara.city.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import static cn.drarara.city.client.Screen.clickText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drarara.city.client.activity.StartPageActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsServerFormAndEnterOpensStartPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("127.0.0.1", ((EditText) main.findViewById(R.id.txtIP)).getText().toString());
        assertEquals("8792", ((EditText) main.findViewById(R.id.txtPort)).getText().toString());
        assertEquals("city", ((EditText) main.findViewById(R.id.txtRoot)).getText().toString());

        clickText(main, "进入应用");
        // Robolectric records the started intent instead of launching the activity, so only the
        // target class name is checked.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
