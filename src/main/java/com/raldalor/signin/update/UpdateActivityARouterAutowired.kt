/*
 * When ARouter's inject is called on UpdateActivity, this fills its updateInfo field by reading
 * the Parcelable extra "updateInfo" from the activity's own intent.
 */
package com.raldalor.signin.update

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter 按类名查找此注入类
class `UpdateActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws ClassCastException if inject is given anything other than an UpdateActivity.
    val substitute = target as UpdateActivity
    substitute.updateInfo = substitute.intent.getParcelableExtra<UpdateInfo>("updateInfo")
  }
}
