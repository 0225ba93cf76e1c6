/*
 * Three wrapped entry points run the same step before delegating to their $fr$ counterpart:
 * sendMessageAsync, execute for write operations, and execute for read operations with a read
 * preference. When the callback carries the FRSingleResultCallback mixin, a transaction already
 * stored on it is kept. Otherwise the factory's current transaction is attached, if there is one.
 * This happens before the work is handed off, so SingleResultCallback.onResult later finds a
 * parent transaction to link its synthetic callback transaction to.
 */
package java.mixins.fusionreactor.api.mongo;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.util.List;

/**
 * This class handles the AsyncOperationExecutor interface in Mongo. It checks for callback objects
 * that carry transaction information and, when none is set yet, attaches the current transaction
 * for later use by the callback.
 */
@ClassMatcher(implementz = { "com/mongodb/operation/AsyncOperationExecutor" }, packageRestraint = "com/mongodb", interfaceType = AsyncOperationExecutor.FRCallBackHandler.class)
public class AsyncOperationExecutor {

	// The mappings turn the proxies into the BSON ByteBuf list element and the Mongo
	// SingleResultCallback.
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncOperationExecutor$Proxy$1", newName = "org/bson/ByteBuf"),
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncOperationExecutor$Proxy$2", newName = "com/mongodb/async/SingleResultCallback") })
	public void sendMessageAsync(List<Proxy$1> byteBuffers, int lastRequestId, Proxy$2<Void> callback) {
		// Callbacks without the mixin interface cannot hold a transaction and are passed on
		// untouched.
		if (callback instanceof SingleResultCallback.FRSingleResultCallback) {
			ITransaction txn = ((SingleResultCallback.FRSingleResultCallback) callback).$fr$getTxn();
			// A transaction set earlier, for example by a MongoIterable wrapper, takes priority
			// over the current one.
			if (txn != null) {
				((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
			} else {
				// This runs only when the callback is still empty. If the factory has no current
				// transaction, the slot stays null, and onResult then records nothing unless an
				// error arrives.
				txn = Management.getTransactionFactory().currentTransaction();
				if (txn != null) {
					((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
				}
			}
		}

		// Delegation happens on every branch, including callbacks that were not instrumented.
		$fr$sendMessageAsync(byteBuffers, lastRequestId, callback);
	}
	
	public void $fr$sendMessageAsync(List<Proxy$1> byteBuffers, int lastRequestId, Proxy$2<Void> callback) {
		return;
	}


	// The wrapper for write operations: AsyncWriteOperation plus callback, with the same
	// transaction step as sendMessageAsync.
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncOperationExecutor$Proxy$2", newName = "com/mongodb/async/SingleResultCallback"),
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncOperationExecutor$Proxy$3", newName = "com/mongodb/operation/AsyncWriteOperation") })
	<T> void execute(Proxy$3<T> operation, Proxy$2<T> callback) {
		if (callback instanceof SingleResultCallback.FRSingleResultCallback) {
			ITransaction txn = ((SingleResultCallback.FRSingleResultCallback) callback).$fr$getTxn();
			if (txn != null) {
				((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
			} else {
				txn = Management.getTransactionFactory().currentTransaction();
				if (txn != null) {
					((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
				}
			}
		}
		
		$fr$execute(operation, callback);
	}
	
	<T> void $fr$execute(Proxy$3<T> operation, Proxy$2<T> callback) {
		return;
	}
	
	// The wrapper for read operations. Here the proxies map to ReadPreference,
	// SingleResultCallback and AsyncReadOperation, and the read preference is passed through
	// unchanged.
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncOperationExecutor$Proxy$1", newName = "com/mongodb/ReadPreference"),
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncOperationExecutor$Proxy$2", newName = "com/mongodb/async/SingleResultCallback"), 
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncOperationExecutor$Proxy$3", newName = "com/mongodb/operation/AsyncReadOperation") })
	<T> void execute(Proxy$3<T> operation, Proxy$1 readPreference, Proxy$2<T> callback) {
		if (callback instanceof SingleResultCallback.FRSingleResultCallback) {
			ITransaction txn = ((SingleResultCallback.FRSingleResultCallback) callback).$fr$getTxn();
			if (txn != null) {
				((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
			} else {
				txn = Management.getTransactionFactory().currentTransaction();
				if (txn != null) {
					((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
				}
			}
		}
		
		$fr$execute(operation, readPreference, callback);
	}
	
	<T> void $fr$execute(Proxy$3<T> operation, Proxy$1 readPreference, Proxy$2<T> callback) {
		return;
	}

	// A marker interface named by the class matcher; it declares no members.
	public interface FRCallBackHandler {

	}
	
	private class Proxy$1 {}
	
	private class Proxy$2<T> {}
	
	private class Proxy$3<T> {}
	
}
