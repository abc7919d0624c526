/*
 * Builds a share message from one of four intro phrases chosen at random, followed by the given
 * app name and a fixed store link.
 */
package unnamed;

public final class ShareTextBuilder {

    public static String buildShareText(String appName) {
        return randomIntro() + " application of \"" + appName + "\" download from the following link: \nhttps://play.google.com/store/apps/details?id=com.example.photoapp";
    }

    private static String randomIntro() {
        try {
            String[] intro = {"A beautiful", "Cool", "An Awesome", "The best"};
            // Math.random() * 4 lies in [0, 4), so rounding gives 0 through 4. A 4 is clamped to 3
            // below; for example, 3.7 rounds to 4 and then picks "The best".
            int randomNumber = Math.round((float) (Math.random() * 4 + 0));
            int arraySize = 0;
            if (intro != null) {
                arraySize = intro.length;
            }

            if (randomNumber >= arraySize) {
                randomNumber = arraySize - 1;
            }

            return intro[randomNumber];
        } catch (Exception e) {
            return "A beautiful";
        }
    }
}
