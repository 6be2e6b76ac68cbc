package com.elrito.yachtquest;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f05000f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_compass_rose = 0x7f07001e;

    public static int ic_content_copy = 0x7f07001f;

    public static int ic_launcher_foreground = 0x7f070020;

    public static int ic_my_location = 0x7f070025;

    public static int ic_notification = 0x7f070026;

    public static int sailboat_on_water = 0x7f070041;
  }

  public static final class font {
    private font() {}

    public static int montserrat_bold = 0x7f080000;

    public static int montserrat_light = 0x7f080001;

    public static int montserrat_medium = 0x7f080002;

    public static int montserrat_regular = 0x7f080003;

    public static int montserrat_semibold = 0x7f080004;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_round = 0x7f0c0001;
  }

  public static final class raw {
    private raw() {}

    public static int sfx_beep_single = 0x7f0d0001;

    public static int voice_captured = 0x7f0d0002;

    public static int voice_digit_1 = 0x7f0d0003;

    public static int voice_digit_10 = 0x7f0d0004;

    public static int voice_digit_2 = 0x7f0d0005;

    public static int voice_digit_3 = 0x7f0d0006;

    public static int voice_digit_4 = 0x7f0d0007;

    public static int voice_digit_5 = 0x7f0d0008;

    public static int voice_digit_6 = 0x7f0d0009;

    public static int voice_digit_7 = 0x7f0d000a;

    public static int voice_digit_8 = 0x7f0d000b;

    public static int voice_digit_9 = 0x7f0d000c;

    public static int voice_early_end = 0x7f0d000d;

    public static int voice_enemy_captured = 0x7f0d000e;

    public static int voice_enemy_line_cut = 0x7f0d000f;

    public static int voice_game_over = 0x7f0d0010;

    public static int voice_intruded = 0x7f0d0011;

    public static int voice_line_cut = 0x7f0d0012;

    public static int voice_newline = 0x7f0d0013;

    public static int voice_proximity = 0x7f0d0014;

    public static int voice_start = 0x7f0d0015;

    public static int voice_territory_lost = 0x7f0d0016;

    public static int whistle_match_end = 0x7f0d0017;

    public static int whistle_match_start = 0x7f0d0018;
  }

  public static final class string {
    private string() {}

    public static int action_close = 0x7f0e008c;

    public static int app_name = 0x7f0e0003;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0e001a;

    public static int gcm_defaultSenderId = 0x7f0e0040;

    public static int google_api_key = 0x7f0e0041;

    public static int google_app_id = 0x7f0e0042;

    public static int google_crash_reporting_api_key = 0x7f0e0043;

    public static int google_storage_bucket = 0x7f0e0044;

    public static int participant_name_label = 0x7f0e008d;

    public static int project_id = 0x7f0e008b;
  }

  public static final class style {
    private style() {}

    public static int Theme_YachtQuest = 0x7f0f0008;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f110000;

    public static int data_extraction_rules = 0x7f110001;

    public static int file_paths = 0x7f110002;

    public static int network_security_config = 0x7f110003;
  }
}
