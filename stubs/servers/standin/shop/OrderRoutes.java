/* Shop backend stand-in (see ShopStandIn): the endpoints of this area. */
package standin.shop;

final class OrderRoutes {
    private OrderRoutes() {}

    static void register(ShopStandIn shop) {
    }
}
