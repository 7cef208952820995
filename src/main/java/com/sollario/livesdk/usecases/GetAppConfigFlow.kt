/*
 * Fetches the app config for a shortcode and emits it as a Resource. The use case's responseMapper
 * turns the repository model into an AppConfig.
 */
package com.sollario.livesdk.usecases

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.presentation.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun GetAppConfigUseCase.getAppConfigFlow(isRefresh:Boolean, shortcode:String, cb:Long?):Flow<Resource<AppConfig>> = flow{
    emit(Resource.Loading())
    try {
        // A refresh ignores cb and calls refreshAppConfig. Otherwise getAppConfig receives both
        // the shortcode and cb.
        val response = if(!isRefresh) {
            repository.getAppConfig(shortcode, cb)
        }else{
             repository.refreshAppConfig(shortcode)
        }
        if (response != null) {
            emit(
                Resource.Success(
                    data = this@getAppConfigFlow.responseMapper.mapModelToEntity(response)
                )
            )
        } else {
            emit(Resource.Error("No config Returned"))
        }
    }catch(e:Throwable){
        // Errors are printed and then emitted as an Error resource.
        e.printStackTrace()
        emit(Resource.Error(e.message ?: "Failed to load config"))
    }

}
