/*
 * Part of the shop server stand-in (see ShopServer): the lists the app loads at start, the
 * merchant classes (FenLei_url, also LeiBie_url) and the sort options (Zhineng_url) of the Near
 * tab's filters, from the tables merchantclass and sorting.
 */
package shopstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CoreApi {

	static void install(final ShopServer s) {
		// {id, Class_Name} for the real classes; the app puts its own "all" entry in front.
		s.on("APP/Merchants/MerchantsClass.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : s.store.table("merchantclass")) {
					rows.add(Store.pick(row, "id", "Class_Name"));
				}
				return ShopServer.ok("获取成功", rows);
			}
		});
		// {id, Name}; the default 5 (智能排序) is not listed.
		s.on("APP/Merchants/Sorting.aspx", new ShopServer.Api() {
			public Object handle(ShopServer.Req r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : s.store.table("sorting")) {
					rows.add(Store.pick(row, "id", "Name"));
				}
				return ShopServer.ok("获取成功", rows);
			}
		});
	}
}
