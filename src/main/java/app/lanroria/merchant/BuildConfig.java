package app.lanroria.merchant;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "app.lanroria.merchant";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "ff_ita";

  public static final int VERSION_CODE = 16;

  public static final String VERSION_NAME = "2.1.0";

  public static final String ENV = "IT_PROD";

  public static final String ENDPOINT = "https://backend.example/";

  public static final String SOCKET_URL = "socket.example";

  public static final String SOCKET_PORT = "443";

  public static final String SOCKET_PROTOCOL = "https";
}
