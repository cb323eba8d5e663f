package com.talvavan.localization;

public final class R {
	  private R() {}

	  public static final class xml {
		    public static final int pp_paths=2131886082;

		    private xml() {}
		  }
}
