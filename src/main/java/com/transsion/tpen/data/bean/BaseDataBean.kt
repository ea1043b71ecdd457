/*
 * Serializable base class whose setFrom and reset hooks do nothing until a subclass overrides
 * them.
 */
package com.transsion.tpen.data.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
public abstract class BaseDataBean : Serializable{
    open fun setFrom(dataBean:BaseDataBean){

    }

    open fun reset(){

    }
}
