/*
 * Posts a NotchInfoTask to the same decor view, which defers the notch query to a later turn of
 * the UI thread's message queue.
 */
package unnamed;

public class PostLoadTask implements Runnable
{
    public final LoaderListener2 listener;

    public PostLoadTask( LoaderListener2 listener )
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.activity.getWindow().getDecorView().post( new NotchInfoTask( this ) );
    }
}
