/*
 * Registers datasets that reach their records through an HTTP service client. For each record
 * class it creates a WebserviceFullDataset reflectively and passes it the shared client, the
 * class, the permissions taken from the class's static getDatasetPermissions method, and the list
 * of custom field names. It then adds the dataset to the inherited registry. Any failure along the
 * way is reported as an InitializationException that names the record class.
 */
package at.draverel.esl.persistence;

import at.draverel.esl.authentication.DatasetPermissions;
import at.draverel.esl.persistence.dataset.WebserviceDataset;
import at.draverel.esl.persistence.dataset.WebserviceFullDataset;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.authentication.Role;
import at.draverel.toolkit.http.HttpServiceClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebserviceDatasetRegistry extends DatasetRegistry {

   private final HttpServiceClient httpServiceClient;

   public WebserviceDatasetRegistry(HttpServiceClient httpServiceClient) throws InitializationException {
      this.httpServiceClient = httpServiceClient;
   }

   public <T extends Commitable> WebserviceDataset<T> registerDataset(Class<T> recordClass)
         throws InitializationException {
      // Supplies an empty custom field list, so the dataset is created with no custom fields.
      return registerDataset(recordClass, new ArrayList<String>(0));
   }

   public <T extends Commitable> WebserviceDataset<T> registerDataset(Class<T> recordClass, List<String> customFields)
         throws InitializationException {
      try {
         // The constructor is found by its exact parameter types (client, class, map, list), so it
         // must declare exactly this signature.
         Constructor<WebserviceFullDataset> constructor = WebserviceFullDataset.class
               .getConstructor(HttpServiceClient.class, Class.class, Map.class, List.class);

         // Extract DatasetPermissions from Commitable class
         Method getDatasetPermissionsMethod = recordClass.getMethod("getDatasetPermissions");
         // Invoking with a null target requires getDatasetPermissions to be static and public on
         // the record class; an instance method fails here and ends in the catch below.
         @SuppressWarnings("unchecked")
         Map<Role, DatasetPermissions> datasetPermissions = (Map<Role, DatasetPermissions>)getDatasetPermissionsMethod
               .invoke(null);

         // Instantiate dataset
         WebserviceFullDataset<T> dataset = constructor.newInstance(httpServiceClient,
                                                                    recordClass,
                                                                    datasetPermissions,
                                                                    customFields);
         // The dataset is added only after it has been fully constructed, so a failed build leaves
         // the registry unchanged.
         addDataset(recordClass, dataset);

         return dataset;

      } catch (Exception exc) {
         throw new InitializationException(exc, "Failed to create webservice wrapper for dataset %s", recordClass);
      }
   }
}
