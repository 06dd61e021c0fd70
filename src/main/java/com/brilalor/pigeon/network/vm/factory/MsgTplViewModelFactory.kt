/*
 * Builds MsgTplViewModel with the given repository for ViewModelProvider.
 */
package com.brilalor.pigeon.network.vm.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brilalor.pigeon.network.repository.MsgTplRepository
import com.brilalor.pigeon.network.vm.MsgTplViewModel

class MsgTplViewModelFactory(private val repository: MsgTplRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked; a MsgTplViewModel comes back whatever class is asked for.
        return MsgTplViewModel(repository) as T
    }
}
