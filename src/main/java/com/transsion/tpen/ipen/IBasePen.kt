package com.transsion.tpen.ipen

import com.transsion.tpen.data.bean.EditBean
import com.transsion.tpen.data.bean.PaintBean

/**
 * 画笔抽象
 */


interface IBasePen<P:PaintBean,D:EditBean> {

}
