/* Shop backend stand-in (see ShopStandIn): the endpoints of this area. */
package standin.shop;

final class WishlistRoutes {
    private WishlistRoutes() {}

    static void register(ShopStandIn shop) {
    }
}
