package RalriNo.Project13.DXAYX_ZHYX;

public final class BuildConfig {
	
	   public static final boolean DEBUG = true;
	
	}
