package apps.prathikantam.wxwallpapers;

/**
 * Fixed codes 100 to 103; each must stay distinct from the others.
 */
public class RequestCodes {
    public static final Integer CODE_100 = 100;
    public static final Integer CODE_101 = 101;
    public static final Integer CODE_102 = 102;
    public static final Integer CODE_103 = 103;

}
