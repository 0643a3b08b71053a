package com.callalin.npaccount.unityres;

public final class R {
	  public static final class drawable {
		    public static final int icon = 0x7f02013d;
	  }
	  public static final class mipmap {
		    public static final int icon = 0x7f030000;
	  }
	  
	  public static final class string {
		    public static final int app_id = 0x7f0701fd;
		    public static final int app_name = 0x7f0701db;
		    public static final int gplus_app_id = 0x7f07020c;
		    public static final int hello_world = 0x7f07020d;
		    public static final int menu_settings = 0x7f07020f;
	  }  
}
