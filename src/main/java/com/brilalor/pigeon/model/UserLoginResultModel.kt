package com.brilalor.pigeon.model

import com.google.gson.annotations.SerializedName
import com.brilalor.pigeon.network.model.RequestResultModel

//登录成功返回结果-数据实体
class UserLoginResultModel(
    @SerializedName("data")
    val data: UserModel.BASIC?
) : RequestResultModel()
