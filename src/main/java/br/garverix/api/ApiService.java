package br.garverix.api;

import br.garverix.atividades.login.Login;
import br.garverix.fcm.CheckinResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Calls of the web service made through Retrofit; the query names are those the XML tasks send
 * for the same actions.
 */
public interface ApiService {

    /**
     * Both calls hit the same script: the action query picks the operation, and the Gson converter
     * from ApiClient parses the reply.
     */
    @GET("webservice/android/android.php")
    Observable<Login> login(@Query("action") String action, @Query("placa") String placa,
                            @Query("senha") String senha, @Query("pais") String pais,
                            @Query("versao") String versao, @Query("formato") String formato);

    /**
     * Same call as RegisterTokenTask's "registrationid": save, regId, token, versao and
     * versaoapp.
     */
    @GET("webservice/android/android.php")
    Observable<CheckinResponse> registerDevice(@Query("action") String action, @Query("regId") String regId,
                                               @Query("token") String token, @Query("save") String save,
                                               @Query("versao") String versao, @Query("versaoapp") String versaoApp);
}
