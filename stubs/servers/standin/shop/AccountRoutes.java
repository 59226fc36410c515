/* Shop backend stand-in (see ShopStandIn): the endpoints of this area. */
package standin.shop;

final class AccountRoutes {
    private AccountRoutes() {}

    static void register(ShopStandIn shop) {
    }
}
