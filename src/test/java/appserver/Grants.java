package appserver;

/**
 * Test code only: makes an account of the stand-in server VIP or gives it cards, which billing
 * (a stand-in that never pays) can't. Nothing outside the tests can grant either.
 */
public final class Grants {
    private Grants() {
    }

    public static void setVip(AppServer server, String mobile, boolean vip, String date) {
        Accounts.Account a = server.accounts.existing(mobile);
        synchronized (a) {
            a.vip = vip;
            a.date = date == null ? "" : date;
        }
    }

    public static void setPoint(AppServer server, String mobile, int point) {
        Accounts.Account a = server.accounts.existing(mobile);
        synchronized (a) {
            a.point = point;
        }
    }
}
