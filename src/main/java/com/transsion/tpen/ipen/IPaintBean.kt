package com.transsion.tpen.ipen

import androidx.annotation.Keep

import com.transsion.tpen.data.bean.BaseDataBean

/**
 * 画笔数据基类
 */
@Keep
abstract class IPaintBean : BaseDataBean() {

}
