package me.dm7.barcodescanner.zxing;

public final class R {

    private R() {
    }

    public static final class styleable {
        public static final int[] BarcodeScannerView = { 2130969155 };
        public static final int BarcodeScannerView_shouldScaleToFill = 0x00000000;

        private styleable() {
        }
    }

	public static final class integer {

        public static final int viewfinder_border_length = 2131361812;

        public static final int viewfinder_border_width = 2131361813;

        private integer() {
        }
	}

    public static final class color {

        public static final int viewfinder_border = 2131099818;

        public static final int viewfinder_laser = 2131099819;

        public static final int viewfinder_mask = 2131099820;

        private color() {
        }
    }

	public static final class attr {

        public static final int shouldScaleToFill = 2130969155;

        private attr() {
        }
    }
}
