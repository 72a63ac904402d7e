/*
 * Backend stand-in (package stub.server, test code only): the paths of the app's apis
 * (ConstantCode.API, OpenAPI and ShopAPI), whatever their host.
 */
package stub.server;

public final class Paths {

    /** ConstantCode.API: the data and api code in "?r=" */
    public static final String API = "/api/index.php";
    /** ConstantCode.OpenAPI: form posts with "?api=NNNNN" and opt */
    public static final String OPEN_API = "/open/mobile_api/";
    /** ConstantCode.ShopAPI: form posts with "?api=NNNNN" and op */
    public static final String SHOP_API = "/mobile/open/";

    private Paths() {
    }
}
