package eu.alvatia.citylife.objects.likesadd;

import com.google.gson.annotations.Expose;

/**
 * Gson model of the likes.add / likes.delete reply.
 */
public class LikesAddResponse {

    /**
     * Null when the reply carries no response key.
     */
    @Expose
    private Response response;

    /**
     * @return The response
     */
    public Response getResponse() {
        return response;
    }
}
