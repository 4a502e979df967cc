/*
 * Maps each font weight and style to the asset file name that ChangerService passes to
 * Typeface.createFromAsset when it draws text.
 */
package apps.prathikantam.wxwallpapers.c;

public class Fonts {

    public enum FontStyle {

        Regular("SourceSansPro_Regular.otf"),
        Bold("SourceSansPro_Bold.otf"),
        Light("SourceSansPro_Light.otf"),
        SemiBold("SourceSansPro_Semibold.otf"),
        SemiBoldItalic("SourceSansPro_SemiboldIt.otf"),
        BoldItalic("SourceSansPro_BoldIt.otf"),
        Italic("SourceSansPro_It.otf");

        /**
         * The name is resolved from the assets root, so it must match a bundled file exactly, case
         * included.
         */
        private String fileName;

        FontStyle(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

    }
}
