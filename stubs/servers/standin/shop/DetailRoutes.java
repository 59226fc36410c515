/* Shop backend stand-in (see ShopStandIn): the endpoints of this area. */
package standin.shop;

final class DetailRoutes {
    private DetailRoutes() {}

    static void register(ShopStandIn shop) {
    }
}
