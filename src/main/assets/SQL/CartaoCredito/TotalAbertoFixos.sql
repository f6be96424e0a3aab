WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim)
SELECT ifnull(sum(g.valor), 0) AS total
  FROM gasto g JOIN p
  LEFT JOIN gsf ON gsf.idgasto = g.id AND date(gsf.data, 'start of month') = p.ini
 WHERE g.id_cartao_credito = :idcartao AND g.recorrencia = 'F' AND gsf.id IS NULL
   AND date(g.data, 'start of month') < p.ini AND (g.data_exclusao IS NULL OR date(g.data_exclusao) > p.ini)
