/*
 * Stand-in of the course-management server's criterion builder: makes conditions on the properties
 * of the mapped object known under an alias of the query.
 */
package blackboard.platform.query;

import java.util.ArrayList;
import java.util.List;

public class CriterionBuilder
{
  private final String _alias;

  public CriterionBuilder(String... aliases)
  {
    _alias = aliases == null || aliases.length == 0 ? null : aliases[0];
  }

  public Criterion equal(final String property, final Object value)
  {
    final String alias = _alias;
    return new Criterion()
    {
      public String generateSql(QueryContext context)
      {
        return value == null ? context.isNull(alias, property) : context.compare(alias, property, "=", value);
      }
    };
  }

  public Criterion lessThanEqual(String property, Object value)
  {
    return compare(property, "<=", value);
  }

  private Criterion compare(final String property, final String operator, final Object value)
  {
    final String alias = _alias;
    return new Criterion()
    {
      public String generateSql(QueryContext context)
      {
        return context.compare(alias, property, operator, value);
      }
    };
  }

  public Criterion isNull(final String property)
  {
    final String alias = _alias;
    return new Criterion()
    {
      public String generateSql(QueryContext context)
      {
        return context.isNull(alias, property);
      }
    };
  }

  public Criterion in(final String property, final Object[] values)
  {
    final String alias = _alias;
    return new Criterion()
    {
      public String generateSql(QueryContext context)
      {
        if (values == null || values.length == 0)
        {
          return "1 = 0";
        }
        List<String> parts = new ArrayList<String>();
        for (Object value : values)
        {
          parts.add(context.compare(alias, property, "=", value));
        }
        return "(" + join(parts, " OR ") + ")";
      }
    };
  }

  static String join(List<String> parts, String separator)
  {
    StringBuilder sb = new StringBuilder();
    for (String part : parts)
    {
      if (sb.length() > 0)
      {
        sb.append(separator);
      }
      sb.append(part);
    }
    return sb.toString();
  }
}
