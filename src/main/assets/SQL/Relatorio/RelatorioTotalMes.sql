SELECT ifnull(sum(val), 0) AS total, count(0) AS qtde FROM (
SELECT a.id AS id, (CASE WHEN a.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = a.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), a.valor) ELSE a.valor END)
         + ifnull(CASE WHEN a.recorrencia = 'F' THEN gsf.juros ELSE a.juros END, 0) AS val,
       CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'),
                                              date(:datainicio, 'start of month', '+1 month', '-1 day'))
            ELSE date(a.data) END AS dt
  FROM gasto a
  LEFT JOIN gsf ON gsf.idgasto = a.id AND a.recorrencia = 'F' AND date(gsf.data, 'start of month') = date(:datainicio, 'start of month')
 WHERE a.profile_id = :profile_id AND ifnull(a.considerar_estatistica, 'S') = 'S'
   AND ((a.recorrencia = 'F' AND date(a.data, 'start of month') <= date(:datainicio, 'start of month')
         AND (a.data_exclusao IS NULL OR date(a.data_exclusao, 'start of month') > date(:datainicio, 'start of month'))
         AND ifnull(gsf.excluido_mes, 'N') = 'N')
     OR (ifnull(a.recorrencia, 'N') != 'F' AND a.data_exclusao IS NULL
         AND date(a.data, 'start of month') = date(:datainicio, 'start of month')))
