package com.sollario.utilities;

public final class R {
  private R() {}

  public static final class string {
    public static int intentChooser_sendReportUsing=0x7f130370;
    public static int intentChooser_shareVia=0x7f130371;
    public static int intentChooser_urls=0x7f130372;
    public static int urls_googlePlayPackage=0x7f1307dc;
    private string() {}
  }
}
