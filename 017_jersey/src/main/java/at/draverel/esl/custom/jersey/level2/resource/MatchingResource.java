/*
 * Serves matchings (a label id paired with an article number and a template, as storeMatching
 * builds them) over HTTP as XML or JSON, and hands all storage work to the injected
 * Level2Interface. Each read endpoint picks a named dataset query and runs it with a restriction
 * built from the optional paging values plus, where the path carries one, a typed search value.
 * The records are then converted and wrapped for serialization. Every write endpoint funnels into
 * modifyMatchings with 0L and returns the outcome wrapped as ESLTransaction. The injected
 * interface is the only state.
 */
package at.draverel.esl.custom.jersey.level2.resource;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.custom.jersey.level2.MatchingUtils;
import at.draverel.esl.custom.level2.Level2Interface;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.query.DatasetQuery;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.MatchingRecord;
import at.draverel.esl.type.ArticleNumber;
import at.draverel.esl.type.Gtin;
import at.draverel.esl.type.Matching;
import at.draverel.esl.type.wrapper.MappingException;
import at.draverel.esl.type.wrapper.element.ESLMatching;
import at.draverel.esl.type.wrapper.element.ESLTransaction;
import at.draverel.esl.type.wrapper.list.ESLMatchingList;
import at.draverel.esl.type.wrapper.list.ESLMatchingPagedResult;
import at.draverel.toolkit.xml.SerializeException;

import com.sun.jersey.api.NotFoundException;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

@Path("/service/matching")
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class MatchingResource
{
  // Filled by Jersey's @Context injection before a request method runs, so every endpoint depends
  // on a Level2Interface being available to the runtime.
  @Context
  private Level2Interface eslInterface;

  // page and recordsPerPage are Integer, so omitted query parameters arrive as null. They are
  // passed unchanged to QueryRestriction.newQuery together with the configured
  // Config.getRecordsPerPage() value.
  @GET
  public ESLMatchingPagedResult getMatchings(@QueryParam("page") Integer page,
                                             @QueryParam("recordsPerPage") Integer recordsPerPage)
      throws DatasetException, SerializeException, MappingException
  {
    // The second type argument is the search-value type, and Void means this query takes no search
    // value, which is why newQuery is used rather than newSearchQuery.
    DatasetQuery<MatchingRecord, Void> query = eslInterface.getQuery("matchingrecord/index");
    QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page,
																recordsPerPage,
																Config.getRecordsPerPage()));

    // The records are first turned into matchings by MatchingUtils, and the paged overload of wrap
    // then packages them as the paged result.
    return ESLMatching.wrap(MatchingUtils.toMatchings(queryResult));
  }

  @POST
  @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
  public ESLTransaction modifyMatchings(ESLMatchingList matchings) throws Exception
  {
    // The whole submitted list is converted and sent in one modifyMatchings call, so the client
    // gets a single transaction back for the batch.
    return ESLTransaction.fromTransaction(eslInterface.modifyMatchings(matchings.toMatchings(), 0L));
  }

  @PUT
  @Path("{label}")
  public ESLTransaction storeMatching(@PathParam("label") String labelId,
                                      @QueryParam("articleNumber") String articleNumber,
                                      @QueryParam("template") String template) throws Exception
  {
    // The three raw strings go straight into ESLMatching, and any failure to turn them into a
    // domain Matching surfaces from toMatching as an exception thrown out of this method.
    ESLMatching eslMatching = new ESLMatching(labelId, articleNumber, template);
    Matching matching = eslMatching.toMatching();

    // A single stored matching uses the same modify path as the batch POST, wrapped as a
    // one-element list.
    return ESLTransaction.fromTransaction(eslInterface.modifyMatchings(Collections.singletonList(matching), 0L));
  }

  @DELETE
  @Path("{label}")
  public ESLTransaction deleteMatching(@PathParam("label") String labelId) throws Exception
  {
    // Removal is expressed as an empty matching for the label, sent through the same
    // modifyMatchings path as the writes.
    Matching matching = Matching.newEmptyMatching(LabelId.fromString(labelId));
    return ESLTransaction.fromTransaction(eslInterface.modifyMatchings(Collections.singletonList(matching), 0L));
  }

  @GET
  @Path("{label}")
  public ESLMatching getMatchingForLabel(@PathParam("label") String labelId)
      throws DatasetException, SerializeException, MappingException
  {
    // Searched with the LabelId type, which must match the key type of the "matching/label" query.
    DatasetQuery<MatchingRecord, LabelId> query = eslInterface.getQuery("matching/label");
    List<MatchingRecord> records = eslInterface.executeQuery(query, QueryRestriction.newUnpagedSearchQuery(LabelId.class,
			LabelId.fromString(labelId))).getRecords();
    // Only an exact single hit is returned; zero records or, for example, two records for the same
    // label both throw NotFoundException, which Jersey answers with 404.
    if (records.size() != 1) throw new NotFoundException();

    MatchingRecord result = records.get(0);
    // The single-matching overload of wrap is used here, unlike the paged results elsewhere.
    return ESLMatching.wrap(result.toMatching());
  }

  // Under JAX-RS path selection, templates with more literal characters are preferred, so
  // "article/…" and the other fixed paths win over "{label}" for a GET.
  @GET
  @Path("article/{articleNumber}")
  public ESLMatchingPagedResult getMatchingsForArticle(@PathParam("articleNumber") String articleNumber,
                                                       @QueryParam("page") Integer page,
                                                       @QueryParam("recordsPerPage") Integer recordsPerPage)
      throws DatasetException, SerializeException, MappingException
  {
    DatasetQuery<MatchingRecord, ArticleNumber> query = eslInterface.getQuery("matching/article");
    // newSearchQuery carries the typed search value as well as the paging values, and the class
    // argument states its type.
    QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(ArticleNumber.class,
                                                                                              ArticleNumber.fromString(articleNumber),
                                                                                              page,
                                                                                              recordsPerPage,
                                                                                              Config.getRecordsPerPage()));

    return ESLMatching.wrap(MatchingUtils.toMatchings(queryResult));
  }

  @GET
  @Path("gtin/{gtin}")
  public ESLMatchingPagedResult getMatchingsForGtin(@PathParam("gtin") String gtin,
                                                    @QueryParam("page") Integer page,
                                                    @QueryParam("recordsPerPage") Integer recordsPerPage)
      throws DatasetException, SerializeException, MappingException
  {
    DatasetQuery<MatchingRecord, Gtin> query = eslInterface.getQuery("matching/gtin");
    // The path segment is parsed with Gtin.fromString before querying, so an unparsable value
    // fails here rather than in the query.
    QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(Gtin.class,
																														  Gtin.fromString(gtin),
																														  page,
																														  recordsPerPage,
																														  Config.getRecordsPerPage()));

    return ESLMatching.wrap(MatchingUtils.toMatchings(queryResult));
  }

  @GET
  @Path("template/{template}")
  public ESLMatchingPagedResult getMatchingsForTemplate(@PathParam("template") String template,
                                                        @QueryParam("page") Integer page,
                                                        @QueryParam("recordsPerPage") Integer recordsPerPage)
      throws DatasetException, SerializeException, MappingException
  {
    DatasetQuery<MatchingRecord, String> query = eslInterface.getQuery("matching/template");
    // The template is searched as a plain String, with no parsing step, unlike the label, article
    // and GTIN endpoints.
    QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.newSearchQuery(String.class,
                                                                                              template,
                                                                                              page,
                                                                                              recordsPerPage,
                                                                                              Config.getRecordsPerPage()));

    return ESLMatching.wrap(MatchingUtils.toMatchings(queryResult));
  }

  // The literal path "unlicenced" takes precedence over "{label}" for a GET, so this
  // single-segment path is not treated as a label id.
  @GET
  @Path("unlicenced")
  public ESLMatchingPagedResult getMatchingsForUnlicencedLabels(@QueryParam("page") Integer page,
                                                                @QueryParam("recordsPerPage") Integer recordsPerPage)
      throws DatasetException, SerializeException, MappingException
  {
    DatasetQuery<MatchingRecord, Void> query = eslInterface.getQuery("matching/unlicenced");
    QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page,
																				recordsPerPage,
																				Config.getRecordsPerPage()));

    return ESLMatching.wrap(MatchingUtils.toMatchings(queryResult));
  }

  @GET
  @Path("missing/article")
  public ESLMatchingPagedResult getMatchingsWithMissingArticle(@QueryParam("page") Integer page,
                                                               @QueryParam("recordsPerPage") Integer recordsPerPage)
      throws DatasetException, SerializeException, MappingException
  {
    // Takes no search value and pages like getMatchings. Only the query key selects the subset
    // returned.
    DatasetQuery<MatchingRecord, Void> query = eslInterface.getQuery("matching/missing/article");
    QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page,
                                                                                        recordsPerPage,
                                                                                        Config.getRecordsPerPage()));

    return ESLMatching.wrap(MatchingUtils.toMatchings(queryResult));
  }

  @GET
  @Path("missing/template")
  public ESLMatchingPagedResult getMatchingsWithMissingTemplate(@QueryParam("page") Integer page,
                                                                @QueryParam("recordsPerPage") Integer recordsPerPage)
      throws DatasetException, SerializeException, MappingException
  {
    // Same shape as the missing-article endpoint. The query key "matching/missing/template" alone
    // decides which records come back.
    DatasetQuery<MatchingRecord, Void> query = eslInterface.getQuery("matching/missing/template");
    QueryResult<MatchingRecord> queryResult = eslInterface.executeQuery(query, QueryRestriction.newQuery(page,
                                                                                        recordsPerPage,
                                                                                        Config.getRecordsPerPage()));

    return ESLMatching.wrap(MatchingUtils.toMatchings(queryResult));
  }
}
