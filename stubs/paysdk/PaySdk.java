/*
 * Stand-in for the outside payment and advertising SDK that the game's port called for paid items,
 * money ads and money points. It answers unpaid: no payment, no ad, no points. Only a test's own
 * call to setPaid makes it answer paid.
 */
package paysdk;

public final class PaySdk
{
    private static boolean paid;

    public static void setPaid(boolean answer)
    {
        paid = answer;
    }

    public static boolean pay(int item)
    {
        return paid;
    }

    public static boolean showAd()
    {
        return paid;
    }

    public static int getPoints()
    {
        return 0;
    }

    public static boolean spendPoints(int points)
    {
        return paid;
    }
}
