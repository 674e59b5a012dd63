/*
 * Runs each request on a background RequestTask and forwards its result to one listener. Every
 * dispatch method builds an anonymous task whose create() asks the shared codec for a BaseMode,
 * then starts it. Each task gets this proxy as its result callback, so results pass through
 * onResult before reaching the listener.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class NetworkProxy implements RequestTask.ResultCallback {
	private Codec codec;
	private Listener handler;

	public interface Listener {
		public abstract void onResult(ApiAction requestType, BaseMode response, int code);
	}

	public NetworkProxy(Listener handle) {
		this.handler = handle;
		codec = Codec.create();
	}

	public NetworkProxy(Listener handle, int timeoutSeconds) {
		this.handler = handle;
		codec = Codec.create();
		// The timeout is applied right after the codec is created, before any request can use it.
		codec.setTimeout(timeoutSeconds);
	}

	@Override
	public void onResult(ApiAction requestType, BaseMode response, int code) {
		// A missing listener drops the result with only a warning, and no exception is thrown.
		if (handler == null) {
			Logger.w("NetworkProxy", "handle is null");
		} else {
			handler.onResult(requestType, response, code);
		}
	}

	/**
	 * Goes through the class-based path, so posted actions are still encoded here.
	 */
	public void sendRequest(ApiAction requestType, IMode question, Class<? extends BaseMode> responseType) {
		// Uses tag 0 and foreground false.
		dispatchRequestByClass(requestType, question, responseType, 0, false);
	}

	/**
	 * Same routing as dispatchRequestByClass, but the codec receives a parser object instead of a
	 * response class.
	 */
	public void dispatchRequest(final ApiAction requestType, final Object data, final BaseModeParser<? extends BaseMode> parser, int tag, boolean foreground) {
		RequestTask t = new RequestTask(requestType, this, tag, foreground) {
			@Override
			protected BaseMode create() {
				// Posted actions go through encode, all others through decode.
				if (requestType.isPost()) {
					return codec.encode(requestType, data, parser);
				} else {
					return codec.decode(requestType, data, parser);
				}
			}
		};
		t.start();
	}

	public void dispatchRequestByClass(final ApiAction requestType, final Object data, final Class<? extends BaseMode> templateType, int tag, boolean foreground) {
		RequestTask t = new RequestTask(requestType, this, tag, foreground) {
			@Override
			protected BaseMode create() {
				if (requestType.isPost()) {
					return codec.encode(requestType, data, templateType);
				} else {
					return codec.decode(requestType, data, templateType);
				}
			}
		};
		t.start();
	}

	/**
	 * Tag and foreground are passed to the task unchanged, exactly as in the other dispatch
	 * methods.
	 */
	public void executeRequest(final ApiAction requestType, final Object data, final Class<? extends BaseMode> templateType, int tag, boolean foreground) {
		RequestTask t = new RequestTask(requestType, this, tag, foreground) {
			@Override
			protected BaseMode create() {
				// Unlike the other two, ignores isPost and always decodes.
				return codec.decode(requestType, data, templateType);
			}
		};
		t.start();
	}
}
