/*
 * Wraps executeAsync of every class in the com/mongodb packages that implements
 * AsyncWriteOperation, so the callback holds a transaction before the write is issued. An existing
 * transaction on an FRSingleResultCallback is kept, and otherwise the factory's current one is
 * attached. The call then continues to $fr$executeAsync with the same binding and callback.
 */
package java.mixins.fusionreactor.api.mongo;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;

@ClassMatcher(implementz = { "com/mongodb/operation/AsyncWriteOperation" }, packageRestraint = "com/mongodb", interfaceType = AsyncWriteOperation.FRAsyncWriteOperation.class)
public class AsyncWriteOperation<T> {

	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncWriteOperation$Proxy$1", newName = "com/mongodb/binding/AsyncWriteBinding"),
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncWriteOperation$Proxy$2", newName = "com/mongodb/async/SingleResultCallback") })
	void executeAsync(AsyncWriteOperation<T>.Proxy$1 binding, AsyncWriteOperation<T>.Proxy$2<T> callback) {
		// A callback without the mixin interface is passed on unchanged.
		if (callback instanceof SingleResultCallback.FRSingleResultCallback) {
			ITransaction txn = ((SingleResultCallback.FRSingleResultCallback) callback).$fr$getTxn();
			if (txn != null) {
				((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
			} else {
				// Runs only when the callback has no transaction yet. A null result leaves it
				// empty.
				txn = Management.getTransactionFactory().currentTransaction();
				if (txn != null) {
					((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
				}
			}
		}

		$fr$executeAsync(binding, callback);
	}
	
	void $fr$executeAsync(AsyncWriteOperation<T>.Proxy$1 binding, AsyncWriteOperation<T>.Proxy$2<T> callback) {}
	
	private class Proxy$2<T> {
	}

	private class Proxy$1 {
	}

	// A marker interface named in the class matcher; it has no members.
	public interface FRAsyncWriteOperation {

	}
	
}
