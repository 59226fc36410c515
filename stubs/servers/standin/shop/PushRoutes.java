/* Shop backend stand-in (see ShopStandIn): the endpoints of this area. */
package standin.shop;

final class PushRoutes {
    private PushRoutes() {}

    static void register(ShopStandIn shop) {
    }
}
