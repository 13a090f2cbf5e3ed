/*
 * Describes one image load whose target object is held only weakly, so a pending request does not
 * keep that target alive. When a target is given, it is wrapped in a TargetReference registered on
 * the engine's reference queue; once the target is collected, that reference can be polled from
 * the queue and mapped back to its request. Subclasses deliver the outcome through complete() or
 * error(), and cancel() only raises a flag that loading code reads through isCancelled().
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class ImageRequest<T> {

    public ImageEngine getEngine() {
        return engine;
    }

    public ImageRequestData getRequestData() {
        return requestData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getKey() {
        return key;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    /**
     * Only sets the flag. Nothing is stopped or removed here, so a load in progress has to check
     * isCancelled() itself.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Priority is not stored on the request; it is read from the request data each time.
     */
    public ImageEngine.Priority getPriority() {
        return requestData.priority;
    }

    public abstract void complete(Bitmap bitmap, ImageEngine.LoadedFrom from);

    public abstract void error();

    public final ImageRequestData requestData;

    public final ImageEngine engine;

    public final String key;

    public final boolean fade;

    public final int width;

    public final int height;

    public final Object tag;

    /**
     * Null when the request was built without a target; otherwise a TargetReference tied to this
     * request.
     */
    public final WeakReference<T> target;

    public ImageRequest(ImageEngine engine, T target, ImageRequestData requestData, int width, int height, int errorResId, Drawable errorDrawable, String key, Object tag, boolean fade) {
            this.engine = engine;
            this.requestData = requestData;
            // A null target gets no reference at all, rather than a WeakReference wrapping null,
            // and getTarget() handles that case.
            if (target == null) {
                this.target = null;
            } else {
                this.target = new TargetReference<>(this, target, engine.referenceQueue);
            }
        this.width = width;
        this.height = height;
        this.fade = fade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // With no tag given, the request itself becomes the tag, so getTag() never returns null.
        this.tag = tag == null ? this : tag;
    }

    public T getTarget() {

        // Returns null in two cases: no target was given, or the target has already been
        // garbage-collected.
        return this.target == null ? null : this.target.get();
    }

    public final int errorResId;

    public final Drawable errorDrawable;

    public boolean skipCache;

    public boolean cancelled;

    /**
     * Carries a back-pointer to its request, so a reference taken from the queue after collection
     * still identifies the request that owned the target.
     */
    public static class TargetReference<M> extends WeakReference<M> {

        public final ImageRequest request;

        public TargetReference(final ImageRequest request, final M referent, final ReferenceQueue<? super M> queue) {

            super(referent, queue);
            this.request = request;
        }
    }
}
