package news.buzzgo.app;

import news.buzzgo.core.App;

/**
 * The news app's Application.
 */
public class AppApplication extends App {
}
