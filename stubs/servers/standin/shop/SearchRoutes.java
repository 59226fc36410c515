/* Shop backend stand-in (see ShopStandIn): the endpoints of this area. */
package standin.shop;

final class SearchRoutes {
    private SearchRoutes() {}

    static void register(ShopStandIn shop) {
    }
}
