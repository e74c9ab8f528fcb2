// Plain stand-in for the game's launcher screen, which is not part of this project. Tests give it their own views.
package apk.apkvision.games.doom3;

import android.app.Activity;

public class LauncherActivity extends Activity {
}
