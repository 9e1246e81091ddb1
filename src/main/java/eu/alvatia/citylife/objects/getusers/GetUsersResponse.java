package eu.alvatia.citylife.objects.getusers;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson model of the users.get reply.
 */
public class GetUsersResponse {

    /**
     * A list even for one user; null when the reply has no response key, as Gson leaves absent
     * fields unset.
     */
    @Expose
    private List<Response> response;

    /**
     * @return The response
     */
    public List<Response> getResponse() {
        return response;
    }
}
