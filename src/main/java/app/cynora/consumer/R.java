package app.cynora.consumer;

/** Application resources. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2130837508;
    public static int cynora_accent = 2130837511;
    public static int cynora_paper = 2130837512;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2130968584;
    public static int splash_screen = 2130968599;
    public static int cynora_logo = 2130968600;
    public static int cynora_logo_rounded = 2130968601;
    public static int cynora_mark = 2130968602;
    public static int cynora_splash_icon = 2130968603;
  }

  public static final class font {
    private font() {}

    public static int roboto_bold = 2131034112;
    public static int roboto_medium = 2131034113;
    public static int roboto_regular = 2131034114;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;
    public static int ic_launcher_round = 2131296257;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361793;
  }

  public static final class style {
    private style() {}

    public static int Theme_Cynora = 2131427348;
    public static int Theme_Cynora_Splash = 2131427349;
  }
}
