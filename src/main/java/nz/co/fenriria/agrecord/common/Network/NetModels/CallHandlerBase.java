package nz.co.fenriria.agrecord.common.Network.NetModels;

import nz.co.fenriria.agrecord.common.AppEvents;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Base of the app's Retrofit callbacks: a request that never reached the server posts
 * ConnectionError.
 */
public abstract class CallHandlerBase<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Subclasses only handle responses. The event carries no detail of which call failed or
        // why.
        EventBus.getDefault().post(new AppEvents.ConnectionError());
    }
}
