/*
 * Fills a caller-supplied route table for the "app" group, putting one ACTIVITY RouteMeta per path
 * key. Each key keeps its mixed case, while the path stored inside the meta is lowercased. Every
 * entry passes null or a map of extras, then -1 and Integer.MIN_VALUE as the trailing arguments.
 * Calling loadInto again overwrites the same six keys.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.raldalor.signin.MainActivity;
import com.raldalor.signin.ui.LoginActivity;
import com.raldalor.signin.ui.SignDetailActivity;
import com.raldalor.signin.ui.SignListActivity;
import com.raldalor.signin.ui.SignNoteActivity;
import com.raldalor.signin.update.UpdateActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  /**
   * 构建路由表
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The HomeActivity key resolves to SignListActivity.
    atlas.put("/app/HomeActivity", RouteMeta.build(RouteType.ACTIVITY, SignListActivity.class, "/app/homeactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/app/loginactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/mainactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/SignDetailActivity", RouteMeta.build(RouteType.ACTIVITY, SignDetailActivity.class, "/app/signdetailactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/SignNoteActivity", RouteMeta.build(RouteType.ACTIVITY, SignNoteActivity.class, "/app/signnoteactivity", "app", null, -1, Integer.MIN_VALUE));
    // This is the only route with a parameter map: an anonymous HashMap subclass holding
    // "updateInfo" with type code 10.
    atlas.put("/app/UpdateActivity", RouteMeta.build(RouteType.ACTIVITY, UpdateActivity.class, "/app/updateactivity", "app", new java.util.HashMap<String, Integer>(){{put("updateInfo", 10); }}, -1, Integer.MIN_VALUE));
  }
}
