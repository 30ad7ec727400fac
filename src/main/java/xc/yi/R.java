package xc.yi;

public final class R {
	private R() {
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 2131034131;
	}

	public static final class mipmap {
		private mipmap() {
		}

		public static final int app_icon = 2131296256;
		public static final int app_icon_round = 2131296257;
		public static final int ic_launcher = 2131296258;
		public static final int ic_launcher_background = 2131296259;
		public static final int ic_launcher_foreground = 2131296260;
	}

	public static final class layout {
		private layout() {
		}

		public static final int input = 2131230736;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131361797;
		public static final int hello = 2131361798;
		public static final int ok = 2131361805;
		public static final int ret = 2131361806;

		public static final int sdk = 2131361807;
		public static final int unionID = 2131361809;
		public static final int versionCode = 2131361810;
	}

	public static final class style {
		private style() {
		}

		public static final int BaseUnityTheme = 2131427328;
		public static final int UnityThemeSelector = 2131427341;
	}

	public static final class id {
		private id() {
		}

		public static final int b_ok = 2131099662;
		public static final int b_ret = 2131099663;
		public static final int e_input = 2131099685;
		public static final int linearLayout1 = 2131099719;
		public static final int tableLayout1 = 2131099752;
		public static final int unitySurfaceView = 2131099798;
	}
}
