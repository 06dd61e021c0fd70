/*
 * Fetches invite ranking for a url and emits a single Result, pairing a repository call with
 * GlobalUtil.checkAuthCollection before success is reported.
 */
package com.brilalor.pigeon.network.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.brilalor.pigeon.extension.GlobalUtil
import com.brilalor.pigeon.model.InviteRanking
import com.brilalor.pigeon.network.repository.MessageRepository

/**
 * Loads the invite ranking for a url and emits it wrapped in a [Result].
 */
class RankingInvitDataMapper(private val repository: MessageRepository)
    : Function<String, LiveData<Result<InviteRanking>>> {

    override fun apply(url: String): LiveData<Result<InviteRanking>> = liveData {

        // The try is an expression: its last value, success or failure, becomes result, which is
        // emitted once after the block.
        val result = try {

            val ranking =  repository.rankingInvite(url)

            GlobalUtil.checkAuthCollection(ranking)

            Result.success(ranking)

        } catch (e: Exception) {

            Result.failure(e)
        }

        emit(result)
    }
}
