package com.beldevia.lom.google.resources;

public final class R {
  private R() {}

  public static final class string {
    public static final int fb_app_id=2131689557;
    public static final int google_games_app_id=2131689559;
    public static final int r2_track_appid=2131689806;
    public static final int r2_track_secret_key=2131689807;
    private string() {}
  }
}
