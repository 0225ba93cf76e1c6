/*
 * Adds a transaction slot to Mongo async callbacks and wraps onResult. When the slot holds a
 * parent transaction or an error arrives, the real handler runs inside a synthetic
 * MongoDB/Callback transaction. The executor, operation and iterable wrappers fill the slot before
 * the callback is handed off, and onResult reads it. The slot is empty whenever onResult returns
 * or throws, so a callback used again starts without a stale parent.
 */
package java.mixins.fusionreactor.api.mongo;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(implementz = { "com/mongodb/async/SingleResultCallback" }, packageRestraint = { "com/mongodb/async/",
		"com/mongodb/internal/async" }, interfaceType = SingleResultCallback.FRSingleResultCallback.class)
public abstract class SingleResultCallback<T> {

	// Holds the parent transaction set through $fr$setTxn; it is null when nothing was attached.
	@FieldMixin
	private ITransaction $fr$transactionId;

	@MixinMethod
	void $fr$setTxn(ITransaction txn) {
		$fr$transactionId = txn;
	}

	@MixinMethod
	ITransaction $fr$getTxn() {
		return this.$fr$transactionId;
	}


	@MethodReplacer
	void onResult(T result, Throwable t) {
		final ITransaction parent = $fr$getTxn();

		/* If there is no parent and no Throwable, just toss it through */
		if ((parent == null) && (t == null)) {
			$fr$onResult(result, t);
			return;
		}

		// A parent that is itself a MongoDB/Callback transaction is not wrapped again. The slot is
		// cleared before the handler runs, so it is empty even if the handler throws.
		if ((parent != null) && (parent.getFlavour().equals("MongoDB")) && (parent.getSubFlavour().equals("Callback"))) {
			$fr$setTxn(null);
			$fr$onResult(result, t);
			return;
		}

		// The synthetic transaction starts at the current time and is closed in the finally block
		// below.
		final ITransaction synth = Management.getTransactionFactory().createSyntheticTransaction("MongoDB", "Callback", System.currentTimeMillis(), 0L);
		if (parent != null) {
			// Marks on the parent the time its asynchronous work completed.
			parent.setInternalProperty("async-close", System.currentTimeMillis());
			synth.setDescription("Callback: " + parent.getDescription());
			synth.setApplicationName(parent.getApplicationName(), "APPLICATION");
		} else {
			// Reaching this branch means the parent is null, so the first check guarantees that t
			// is non-null and getMessage is safe. For example, onResult(null, someError) with no
			// transaction gives the description "Async Close Callback: " followed by that error's
			// message.
			synth.setDescription("Async Close Callback: " + t.getMessage());
		}

		synth.setTransactionName(getClass().getName() + ".onResult" , "API");
		// The error passed in by the driver is recorded first; it is null on a successful result.
		synth.setTrappedThrowable(t);
		try {
			$fr$onResult(result, t);
		} catch (Throwable userT) {
			// An exception thrown by the handler replaces the trapped throwable. The driver's
			// original error, if any, is kept as message and stack properties before the exception
			// is rethrown.
			synth.setTrappedThrowable(userT);
			if (t != null) {
				synth.setProperty("_thrown_error_message", t.getMessage());
				synth.setProperty("_thrown_error_stack", t.getStackTrace());
			}
			throw userT;
		} finally {
			// Runs on success and on failure: the synthetic transaction is closed, linked to its
			// parent when there is one, and the slot is cleared.
			synth.close();
			if (parent != null)
				parent.link(synth);

			$fr$setTxn(null);
		}
	}
	
	public void $fr$onResult(T result, Throwable t) {
		return;
	}

	private class Callback {
	}

	// Implemented by the mixin methods. The other Mongo wrappers cast to this interface to read or
	// set the transaction.
	public interface FRSingleResultCallback {

		void $fr$setTxn(ITransaction txn);

		ITransaction $fr$getTxn();

	}

}
