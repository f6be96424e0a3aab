SELECT ifnull(sum(valor), 0) AS total
  FROM (SELECT id, valor, data, profile_id FROM transferencias WHERE data_exclusao IS NULL) transf
{PARAMS}
