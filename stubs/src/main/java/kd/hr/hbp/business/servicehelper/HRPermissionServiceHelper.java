/* Stand-in for the host platform: permission checks against grants listed in a system property. */
package kd.hr.hbp.business.servicehelper;

public class HRPermissionServiceHelper {

    /** True only when "hpbs.perm.grants" lists "userId/entityNumber/permItemId". */
    public static boolean hasPerm(long userId, String entityNumber, String permItemId) {
        String grants = System.getProperty("hpbs.perm.grants");
        if (grants == null) {
            return false;
        }
        String wanted = userId + "/" + entityNumber + "/" + permItemId;
        for (String grant : grants.split(",")) {
            if (grant.trim().equals(wanted)) {
                return true;
            }
        }
        return false;
    }
}
