/*
 * Builds MessageViewModel with the given repository for ViewModelProvider.
 */
package com.brilalor.pigeon.network.vm.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brilalor.pigeon.network.repository.MessageRepository
import com.brilalor.pigeon.network.vm.MessageViewModel

class MessageViewModelFactory(private val repository: MessageRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked; a MessageViewModel comes back whatever class is asked for.
        return MessageViewModel(repository) as T
    }
}
