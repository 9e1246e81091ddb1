/*
 * Gson model of a like-add reply, holding only the likes number read from the exposed likes field.
 */
package eu.alvatia.citylife.objects.likesadd;

import com.google.gson.annotations.Expose;

public class Response {

    @Expose
    private int likes;

    /**
     *
     * @return
     * The likes
     */
    public int getLikes() {
        return likes;
    }

    /**
     *
     * @param likes
     * The likes
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

}
