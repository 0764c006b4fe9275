/*
 * Drives the plug-in under Robolectric from a command file: it builds an activity, sends ralnevo
 * events and test-suite launches to standard output, then runs the file one line at a time. Blank
 * lines and lines starting with # are skipped. "frame ID X Y W H" places a native view and prints
 * its size. "wait N" advances the main looper by N seconds. Any other first word goes to
 * callCommand, with the rest of the line as JSON parameters, or {} when there is none.
 */
package org.ralnevo.lib.admob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * The host's part, so the plug-in can be started and used: runs the commands of the file named by
 * -Dcommands, one a line. `mvn -q test -Dtest=AdmobExample -Dcommands=example/commands.txt`
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobExample {

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    String file = System.getProperty("commands", "");
    List<String> lines;
    try {
      lines = Files.readAllLines(Paths.get(file));
    } catch (IOException e) {
      System.out.println("Cannot read the commands file '" + file + "' (" + e + "); name one with -Dcommands=FILE.");
      // Returning instead of throwing lets the test end without a failure when no readable file is
      // named.
      return;
    }

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ralnevo.setActivity(activity);
    ralnevo.setEventListener((sdk, event, json) -> System.out.println("event " + sdk + " " + event + " " + json));
    ralnevo_Admob admob = new ralnevo_Admob();
    admob.init(activity);
    ralnevo_Admob.testSuite = (suiteActivity, appId) -> System.out.println("test suite launched for " + appId);

    for (String line : lines) {
      // A limit of 2 keeps the JSON argument whole, spaces included: "showAd {name: top}" splits
      // into "showAd" and "{name: top}".
      String[] words = line.trim().split("\\s+", 2);
      if (words[0].isEmpty() || words[0].startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      if (words[0].equals("frame")) {
        String[] values = words[1].split("\\s+");
        IRalnevoNativeViewListener view = ralnevo.getNativeView(Integer.parseInt(values[0]));
        view.setFrame(Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]), Float.parseFloat(values[4]));
        System.out.println("frame " + values[0] + ": " + view.getWidth() + " x " + view.getHeight());
      } else if (words[0].equals("wait")) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
      } else {
        JSONObject result = new JSONObject();
        boolean ok = admob.callCommand(words[0], new JSONObject(words.length > 1 ? words[1] : "{}"), result);
        System.out.println(words[0] + " -> " + ok + " " + result);
      }
      // Idling after each command runs the ad callbacks the stubs posted, so their events print
      // before the next command's "> " echo.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
