// Plain stand-in for the game's own base Application class, which is not part of this project.
package apk.apkvision.games.core;

import android.app.Application;

public class BaseApplication extends Application {
}
